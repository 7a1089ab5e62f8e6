// Stands in for the callback interface of the maker's optional Mac plug-in lib/AppleAbout.jar:
// the plug-in calls it when the Mac About menu item is chosen.
package com.ixtavik.appleHandler;

public interface IHandlerCallback {

    void aboutHandlerCall();
}
