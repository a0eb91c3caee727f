/*
 * Loads three raw XML resources on a background thread, turns them into Product, Video, Location
 * and SalesArea objects and hands the lists to the SKFApplication singleton. doInBackground runs
 * the steps in a fixed order: it builds the three DOM trees, counts items so the delegate can size
 * its progress, then parses products, videos and locations, polling for cancellation between
 * steps. Each parsed item calls publishProgress, and the ParserDelegate receives a start call,
 * progress calls, then success or failure. Product parsing shares state across recursive calls,
 * and hotspots are resolved only after every product is read.
 */
package com.soltador.seals.global.model;

import android.os.AsyncTask;
import android.text.Html;

import com.soltador.seals.global.R;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.Location;
import com.soltador.seals.global.util.Log;
import com.soltador.seals.global.util.Product;
import com.soltador.seals.global.util.SalesArea;
import com.soltador.seals.global.util.Video;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the XMLs asynchronously
 */
public class XMLParserTask extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = XMLParserTask.class.getSimpleName();
    private ParserDelegate mDelegate;
    /**
     * Set only by the catch in doInBackground; onPostExecute reports failure only when this is
     * non-null.
     */
    private Exception mThrownException = null;
    /**
     * mOverallItems is the element total from countXmlItems; mProgress rises by one per parsed
     * product, video or location and is what the delegate is shown.
     */
    private int mOverallItems = 0, mProgress = 0;



    private Element mProductsDom, mVideosDom, mLocationsDom;
    /**
     * Area name read most recently while walking products in document order; item products copy
     * whatever value it has when they are built.
     */
    private String mArea = "";
    private ArrayList<String> mAreas;

    /**
     * Maps each non-empty product id to its Product; a repeated id keeps the product parsed last.
     */
    private HashMap<String, Product> mFoundIds = new HashMap<String, Product>();
    private ArrayList<String> mHotspotIds = new ArrayList<String>();

    public XMLParserTask (ParserDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Cancellation is polled between steps; initializeXmls and parseProduct also check
            // inside and throw, while parseVideos and parseLocations run to the end once started.
            if (isCancelled()) return false;
            initializeXmls();
            if (isCancelled()) return false;
            countXmlItems();
            if (isCancelled()) return false;
            // Unlike the other delegate callbacks, this one runs on the background thread rather
            // than the main thread, so the delegate must not touch views here.
            mDelegate.onParserStart(this, mOverallItems);
            if (isCancelled()) return false;
            parseProducts();
            if (isCancelled()) return false;
            parseVideos();
            if (isCancelled()) return false;
            parseAllLocations();
            if (isCancelled()) return false;

        }
        // also take errors during loading and parsing of xmls into account
        catch (Exception e) {
            // Any exception ends the task with false, including the 'Task cancelled' ones, XML
            // parse errors and NumberFormatException from bad coordinates; it is kept for logging
            // in onPostExecute.
            mThrownException = e;
            return false;
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Reports the field, not the published value: the first publishProgress passes 0 while
        // mProgress is already 1, and more items may be parsed before this runs on the main
        // thread, so the delegate sees values from 1 up and may skip some.
        mDelegate.onParserProgress(this, mProgress);
    }

    @Override
    protected void onPostExecute(Boolean success) {


        if (success) {
            mDelegate.onParserSuccess(this);
        }
        else {
            if (mThrownException != null) {
                Log.e(TAG, mThrownException.toString());
                mDelegate.onParserFailure(this);
            }
        }

    }

    /**
     * Once cancel is requested, AsyncTask calls this on the main thread instead of onPostExecute,
     * so the delegate gets neither a success nor a failure callback.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d(TAG, "cancelled");
    }




    private void initializeXmls() throws Exception {
        // Get a factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // This flag drops whitespace text nodes only when the parser validates against a DTD, so
        // the parsing methods still skip text nodes themselves.
        dbf.setIgnoringElementContentWhitespace(true);

        // Get a DocumentBuilder
        DocumentBuilder builder = dbf.newDocumentBuilder();

        // Parse the XML
        // First products xml
        InputStream iStream = SKFApplication.getInstance().getResources().openRawResource(R.raw.products);
        // escape line breaks as they cause trouble when parsing with document builder.
        iStream = escapeLineBreaks(iStream);
        // The stream is flattened first, so line breaks and tabs also vanish inside element text;
        // for example '<t>one\ntwo</t>' is parsed as 'onetwo', with no space.
        Document dom = builder.parse(iStream);
        mProductsDom = dom.getDocumentElement();
        if (isCancelled()) throw new Exception("Task cancelled");
        // Then videos xml
        iStream = SKFApplication.getInstance().getResources().openRawResource(R.raw.videos);
        // escape line breaks as they cause trouble when parsing with document builder.
        iStream = escapeLineBreaks(iStream);
        dom = builder.parse(iStream);
        mVideosDom = dom.getDocumentElement();
        if (isCancelled()) throw new Exception("Task cancelled");
        iStream = SKFApplication.getInstance().getResources().openRawResource(R.raw.locations);
        // escape line breaks as they cause trouble when parsing with document builder.
        iStream = escapeLineBreaks(iStream);
        dom = builder.parse(iStream);
        mLocationsDom = dom.getDocumentElement();
        if (isCancelled()) throw new Exception("Task cancelled");
    }

    private void countXmlItems() {
        // getElementsByTagName searches all descendants, so products nested in groups and
        // locations inside regions are counted too; a root-level group holding two sub-products
        // plus one item gives 4 products.
        int nProductItems = mProductsDom.getElementsByTagName("product").getLength();
        int nVideoItems = mVideosDom.getElementsByTagName("video").getLength();
        int nLocationItems = mLocationsDom.getElementsByTagName("location").getLength();

        mOverallItems = nProductItems + nVideoItems + nLocationItems;
    }

    private ArrayList<Product> generateHotspots() {

        ArrayList<Product> hotspotProducts = new ArrayList<Product>();
        // Runs after all products are parsed, so a hotspot may name a product defined later in the
        // file; an id with no matching product adds a null entry.
        for (String id : mHotspotIds) {
            Product selProduct = mFoundIds.get(id);
            hotspotProducts.add(selProduct);
        }
        return hotspotProducts;
    }


    private InputStream escapeLineBreaks(InputStream iStream) throws Exception {
        // Reads the resource as UTF-8; getBytes() below uses the platform default, which is UTF-8
        // on Android.
        InputStreamReader isr = new InputStreamReader(iStream, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String bufferedReaderLine;

        // readLine already strips '\n', '\r' and '\r\n', so the lines are simply joined, and the
        // replace calls then remove tabs, turning '<a>\n\t<b>x</b>' into '<a><b>x</b>'.
        while ((bufferedReaderLine = br.readLine()) != null) {
            bufferedReaderLine = bufferedReaderLine.replace("\r\n", "");
            bufferedReaderLine = bufferedReaderLine.replace("\n", "");
            bufferedReaderLine = bufferedReaderLine.replace("\t", "");
            sb.append(bufferedReaderLine);

        }
        br.close();

        return new ByteArrayInputStream(sb.toString().getBytes());

    }


    private void parseProducts() throws Exception {

        // Only direct element children of the root are top-level products; nested products are
        // reached through the recursion in parseProduct.
        NodeList rootnodes = mProductsDom.getChildNodes();
        int length = rootnodes.getLength();
        // Recreated on each run because parseProduct appends one entry per 'area' element, in
        // document order and with duplicates kept.
        mAreas = new ArrayList<String>();

        ArrayList<Product> products = new ArrayList<Product>();
        for (int i = 0; i < length; i++) {
            if (rootnodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Product newProduct = parseProduct(rootnodes.item(i));
                products.add(newProduct);
            }
        }

        // The three lists reach the singleton only after the whole tree is parsed, so an exception
        // midway leaves the previously stored lists untouched.
        SKFApplication.getInstance().setProducts(products);
        SKFApplication.getInstance().setHotspots(generateHotspots());
        SKFApplication.getInstance().setAreas(mAreas);
    }


    /**
     * The 'type' attribute picks the shape: 'group' gets sub-products, 'item' gets detail fields
     * and the current area, and any other type gets only menu and title bar fields. An element
     * without 'type' throws here. A non-empty 'id' registers the result in mFoundIds, whatever its
     * type.
     */
    private Product parseProduct(Node productNode) throws Exception {

        String detailTitle = "";
        String detailImage = "";
        String detailText = "";
        String menuTitle = "";
        String menuImage = "";
        String titleBarTitle = "";

        ArrayList<Product> productGroup = new ArrayList<Product>();

        //react on cancellation request
        if (isCancelled()) throw new Exception("Task cancelled");

        // Progress is published before the children are read, so a group counts before its
        // sub-products, giving one step per 'product' element as counted in countXmlItems.
        publishProgress(mProgress++);
        String nodeType = productNode.getAttributes().getNamedItem("type").getNodeValue();
        Boolean isProductGroup = nodeType.equals("group");
        Boolean isHousingExample = nodeType.equals("housingexample");
        Boolean isProductItem = nodeType.equals("item");


        NodeList nodeChildren = productNode.getChildNodes();
        int length = nodeChildren.getLength();

        String id = "";

        for (int i = 0; i < length; i++) {
            Node child = nodeChildren.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String childname = child.getNodeName();
                String childvalue = "";
                int nTextChildren = child.getChildNodes().getLength();

                // With at most one child node, the first child's value is used, and an empty
                // element throws NullPointerException; several nodes, e.g. text split by a CDATA
                // section, are concatenated. For a nested 'product' the value goes unused.
                if (childname.equals("product") || nTextChildren <= 1) {
                    childvalue = child.getFirstChild().getNodeValue();
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < nTextChildren; j++) {
                        sb.append(child.getChildNodes().item(j).getNodeValue());
                    }
                    childvalue = sb.toString();
                }

                if (childname.equals("area")) {
                    // Html.fromHtml turns markup in the value into plain text, e.g. '<b>Pumps</b>'
                    // becomes 'Pumps'; ids and image names are kept raw.
                    mArea = Html.fromHtml(childvalue).toString();
                    // An area element at any depth is appended to the shared list and becomes the
                    // area of every item built afterwards, until the next area element.
                    mAreas.add(mArea);
                } else if (childname.equals("id")) {
                    id = childvalue;
                } else if (childname.equals("menutitle")) {
                    menuTitle = Html.fromHtml(childvalue).toString();
                } else if (childname.equals("menuimage")) {
                    menuImage = childvalue;
                } else if (childname.equals("titlebartitle")) {
                    titleBarTitle = Html.fromHtml(childvalue).toString();
                }

                if (isProductGroup) {
                    if (childname.equals("product"))
                        productGroup.add(parseProduct(child));    //same method reentrant for sub products
                } else if (isHousingExample) {
                    // Hotspot ids are only recorded here and are resolved to products after the
                    // whole file is parsed.
                    if (childname.equals("hotspot")) {
                        mHotspotIds.add(childvalue);
                    }
                } else {
                    if (childname.equals("detailimage")) {
                        detailImage = childvalue;
                    } else if (childname.equals("detailtitle")) {
                        detailTitle = Html.fromHtml(childvalue).toString();
                    } else if (childname.equals("detailtext")) {
                        detailText = Html.fromHtml(childvalue).toString();
                    }
                }
            }//elementnode
        }//for each node

        Product returnProduct;
        if (isProductGroup) {
            returnProduct = new Product(menuTitle, menuImage, titleBarTitle, productGroup);
        } else if (isProductItem) {
            // mArea is read after the loop, so an area child of this item wins over earlier ones;
            // with area 'Pumps' followed by two items in the file, both items get 'Pumps'.
            returnProduct = new Product(mArea, menuTitle, menuImage, titleBarTitle, detailImage, detailTitle, detailText);
        } else {
            returnProduct = new Product(menuTitle, menuImage, titleBarTitle);
        }


        // products that can be referenced can be put to hash map identified by "id" attribute
        if (!id.equals("")) mFoundIds.put(id, returnProduct);

        return returnProduct;
    }

    private void parseVideos() throws Exception {
        NodeList rootnodes = mVideosDom.getChildNodes();
        int videolength = rootnodes.getLength();

        ArrayList<Video> videos = new ArrayList<Video>();


        for (int i = 0; i < videolength; i++) {

            // Any root child that is not a text node is read as a video, whatever its name.
            if (rootnodes.item(i).getNodeType() != Node.TEXT_NODE) {

                String menuImage = "";
                String menuTitle = "";
                String detailImage = "";
                String detailTitle = "";
                String detailHeaderTitle = "";
                String detailText = "";
                String detailDuration = "";
                String videoLink = "";


                publishProgress(mProgress++);
                NodeList videoProperties = rootnodes.item(i).getChildNodes();
                int propertylength = videoProperties.getLength();

                for (int j = 0; j < propertylength; j++) {

                    if (videoProperties.item(j).getNodeType() != Node.TEXT_NODE) {
                        Node videoProperty = videoProperties.item(j);
                        String propertyName = videoProperty.getNodeName();


                        String propertyValue = "";
                        int nTextChildren = videoProperty.getChildNodes().getLength();

                        //sometimes property has no child type text node but cdata, then take first child
                        // p.e. <detailtext><![CDATA[My detail text]]></detailtext>
                        // but sometimes the text is split into multiple text and/or cdata children which get concatenated
                        if (nTextChildren > 1) {
                            StringBuilder sb = new StringBuilder();
                            for (int k = 0; k < nTextChildren; k++) {
                                sb.append(videoProperty.getChildNodes().item(k).getNodeValue());
                            }
                            propertyValue = sb.toString();
                        } else {
                            // An empty property element has no first child and throws
                            // NullPointerException here, failing the task; parseLocations instead
                            // leaves such a property empty.
                            propertyValue = videoProperty.getFirstChild().getNodeValue();
                        }

                        if (propertyName.equals("menutitle")) {
                            menuTitle = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("menuimage")) {
                            menuImage = propertyValue;
                        } else if (propertyName.equals("detailimage")) {
                            detailImage = propertyValue;
                        } else if (propertyName.equals("detailtitle")) {
                            detailTitle = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("detailheadertitle")) {
                            detailHeaderTitle = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("detailduration")) {
                            detailDuration = propertyValue;
                        } else if (propertyName.equals("detailtext")) {
                            detailText = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("videolink")) {
                            videoLink = propertyValue;
                        }



                    }//if not node text node
                }//for every property of video node


                // Properties with other names are ignored, missing ones stay empty, and videos are
                // kept in file order.
                videos.add(new Video(menuImage, menuTitle, detailImage, detailTitle, detailHeaderTitle, detailText, detailDuration, videoLink));

            }//if textnode

        }//for every videosnode

        SKFApplication.getInstance().setVideos(videos);


    }


    private void parseAllLocations() throws Exception {

        // Only one of these lists is built, depending on whether the first non-text root child is
        // a 'region'; both stay null when the root has no such child.
        ArrayList<SalesArea> areas = null;
        ArrayList<Location> locations = null;

        NodeList rootnodes = mLocationsDom.getChildNodes();

        // the first non-text node decides whether the locations are grouped in regions or not

        int locLength = rootnodes.getLength();
        for (int i = 0; i < locLength; i++) {

            if (rootnodes.item(i).getNodeType() != Node.TEXT_NODE) {

                // if there is a region tag everything else is in it and gets parsed out then
                if (rootnodes.item(i).getNodeName().equals("region")) {
                    // The whole root list is passed, and parseAreas reads every element child of
                    // it as a region.
                    areas = parseAreas(rootnodes);
                } else {
                    locations = parseLocations(rootnodes);
                }

                break;
            }
        }

        if (areas != null) {

            // The locations of all regions are flattened into one list, which setLocations sorts
            // by subtitle; each region keeps its own list in file order.
            SKFApplication.getInstance().setSalesAreas(areas);

            ArrayList<Location> allLocations = new ArrayList<Location>();
            for (int i = 0; i < areas.size(); i++) {
                ArrayList<Location> areaLocations = areas.get(i).getLocations();
                allLocations.addAll(areaLocations);

                // The break ends the search in this region only, so the last region that has a
                // main location sets the headquarter.
                for (Location needle : areaLocations) {
                    if (needle.isMain()) {
                        SKFApplication.getInstance().setHeadquarter(needle);
                        break;
                    }
                }
            }

            SKFApplication.getInstance().setLocations(allLocations);
        }
        // just fill up main list of locations
        else {
            SKFApplication.getInstance().setLocations(locations);

            // setLocations has already sorted this list, and there is no break here, so with
            // several main locations the last one in subtitle order becomes the headquarter.
            for (Location needle : locations) {
                if (needle.isMain()) {
                    SKFApplication.getInstance().setHeadquarter(needle);
                }
            }
        }
    }


    /**
     * Reads every element child of the given list as one location, whatever its name; used for
     * root-level locations and for the children of each region.
     */
    private ArrayList<Location> parseLocations(NodeList locationNodes) throws Exception {

        int locLength = locationNodes.getLength();

        ArrayList<Location> locations = new ArrayList<Location>();

        for (int i = 0; i < locLength; i++) {

            Node locationNode = locationNodes.item(i);

            if (locationNode.getNodeType() == Node.ELEMENT_NODE) {

                // One progress step per location; region elements publish none, matching the
                // 'location' total from countXmlItems.
                publishProgress(mProgress++);


                String title = "";
                String subtitle = "";
                String address1 = "";
                String address2 = "";
                String address3 = "";
                String address4 = "";
                String phone = "";
                String email = "";
                String web = "";
                // Defaults used when an element lacks them: coordinates 0, pin 'red' and isMain
                // false.
                double lng = 0;
                double lat = 0;
                String pinColor = "red";
                boolean isMain = false;


                NodeList locationProperties = locationNode.getChildNodes();
                int propertylength = locationProperties.getLength();

                for (int j = 0; j < propertylength; j++) {

                    if (locationProperties.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        Node locationProperty = locationProperties.item(j);
                        String propertyName = locationProperty.getNodeName();
                        String propertyValue = "";


                        int nTextChildren = locationProperty.getChildNodes().getLength();

                        //sometimes property has no child type text node but cdata, then take first child
                        // p.e. <detailtext><![CDATA[My detail text]]></detailtext>
                        // but sometimes the text is split into multiple text and/or cdata children which get concatenated
                        if (nTextChildren > 1) {
                            StringBuilder sb = new StringBuilder();
                            for (int k = 0; k < nTextChildren; k++) {
                                sb.append(locationProperty.getChildNodes().item(k).getNodeValue());
                            }
                            propertyValue = sb.toString();
                        } else if (nTextChildren == 1) {
                            propertyValue = locationProperty.getFirstChild().getNodeValue();
                        }

                        if (propertyName.equals("longitude")) {
                            // Double.valueOf throws NumberFormatException on empty or non-numeric
                            // text, e.g. <longitude/>, which fails the whole task.
                            lng = Double.valueOf(propertyValue);
                        } else if (propertyName.equals("latitude")) {
                            lat = Double.valueOf(propertyValue);
                        } else if (propertyName.equals("title")) {
                            title = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("subtitle")) {
                            subtitle = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("pin")) {
                            pinColor = propertyValue;
                        } else if (propertyName.equals("address1")) {
                            address1 = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("address2")) {
                            address2 = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("address3")) {
                            address3 = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("address4")) {
                            address4 = Html.fromHtml(propertyValue).toString();
                        } else if (propertyName.equals("phone")) {
                            phone = propertyValue;
                        } else if (propertyName.equals("email")) {
                            email = propertyValue;
                        } else if (propertyName.equals("web")) {
                            web = propertyValue;
                        } else if (propertyName.equals("isMain")) {
                            // Presence alone marks a main location and its text is ignored, so
                            // <isMain>false</isMain> also sets true.
                            isMain = true;
                        }
                    }

                }

                Location loc = new Location(title, subtitle, address1, address2, address3, address4, phone, email, web, lng, lat, pinColor, isMain);
                locations.add(loc);

            }
        }

        return locations;
    }

    private ArrayList<SalesArea> parseAreas(NodeList rootnodes) throws Exception {

        int areaLength = rootnodes.getLength();

        ArrayList<SalesArea> areas = new ArrayList<SalesArea>();


        for (int i = 0; i < areaLength; i++) {

            Node areaNode = rootnodes.item(i);
            if (areaNode.getNodeType() == Node.ELEMENT_NODE) {

                // Each region needs a 'name' attribute; otherwise getNamedItem returns null and
                // the call throws, failing the task.
                String title = areaNode.getAttributes().getNamedItem("name").getNodeValue();

                NodeList locationNodes = areaNode.getChildNodes();

                ArrayList<Location> locations = parseLocations(locationNodes);

                SalesArea area = new SalesArea(title, locations);

                areas.add(area);
            }

        }

        return areas;

    }

}
