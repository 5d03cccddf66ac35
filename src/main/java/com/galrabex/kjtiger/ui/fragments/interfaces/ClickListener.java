/*
 * Callback with no arguments, called when a click happens.
 */
package com.galrabex.kjtiger.ui.fragments.interfaces;

public interface ClickListener {
    void onClick();
}
