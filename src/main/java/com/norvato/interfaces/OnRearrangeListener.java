/*
 * Callback that reports a move from one integer position to another through onRearrange.
 */
package com.norvato.interfaces;

public interface OnRearrangeListener {

    void onRearrange(int oldPosition, int newPosition);
}
