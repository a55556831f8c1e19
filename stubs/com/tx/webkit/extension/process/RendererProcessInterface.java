// Stand-in for the web kernel SDK's renderer-process handle; the stand-in kernel runs no renderer process.
package com.tx.webkit.extension.process;

import android.os.Message;

public interface RendererProcessInterface {
    boolean sendMiscMessage(Message message);
}
