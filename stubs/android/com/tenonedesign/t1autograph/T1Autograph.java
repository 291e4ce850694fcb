/*
 * Stand-in for the T1Autograph signature-pad device SDK (a device library, not rebuilt): the image actions end a
 * signature capture with done() (ApplyImageAction) or cancel() (ResetToDefaultImageAction). No pad is attached.
 */
package com.tenonedesign.t1autograph;

public class T1Autograph {

    /** Ends the capture, keeping the signature. */
    public void done() {
        // no pad attached
    }

    /** Ends the capture, discarding the signature. */
    public void cancel() {
        // no pad attached
    }
}
