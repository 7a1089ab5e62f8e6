// Stands in for the interface of the maker's optional Mac plug-in lib/AppleAbout.jar (its class
// com.ixtavik.appleHandler.HandlerPlugin implements it and hooks the Mac About menu). The jar is
// not part of this repository; SampleRateConverter loads it only on a Mac, if present.
package com.ixtavik.appleHandler;

public interface IPlugin {

    /** Registers the callback that the Mac About menu item calls. */
    void addHandler(IHandlerCallback callback);
}
