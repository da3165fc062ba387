// Stand-in for the QR-code library's ZxingConfig: the scan screen's settings, passed as an
// intent extra. The scan stand-in has no camera, so nothing reads them.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {

    private boolean playBeep;
    private boolean shake;

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }
}
