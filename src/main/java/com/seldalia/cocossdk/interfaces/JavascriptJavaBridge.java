package com.seldalia.cocossdk.interfaces;

/**
 * Handed in by the engine through CocosManager.setJavascriptJavaBridge; runs script text.
 */
public interface JavascriptJavaBridge {
    void evalString(String js);
}
