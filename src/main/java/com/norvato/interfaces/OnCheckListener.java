/*
 * Callback interface that passes a single string to the implementer through onCheck.
 */
package com.norvato.interfaces;

public interface OnCheckListener {

    void onCheck(String checkStr);
}
