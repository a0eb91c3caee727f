package com.soltador.seals.global.model;

/**
 * Interface to get delegated parser events if the parser is running as an AsyncTask
 */
public interface ParserDelegate {
    /**
     * onParserStart is called from the background thread, while the other three callbacks arrive
     * on the UI thread.
     */
    public void onParserStart(XMLParserTask task, int overallitems);
    public void onParserProgress(XMLParserTask task, int value);
    public void onParserSuccess(XMLParserTask task);
    public void onParserFailure(XMLParserTask task);
}
