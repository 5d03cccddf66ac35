/*
 * Callback with no arguments, called when something starts.
 */
package com.galrabex.kjtiger.ui.fragments.interfaces;

public interface FragmentStartEvent {
    void onStart();
}
