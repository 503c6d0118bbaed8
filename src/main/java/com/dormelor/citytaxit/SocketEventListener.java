/*
 * Socket.IO listener that runs a ServiceAcceptHandler with each event's arguments on the Principal
 * activity's UI thread, so that the handler can touch views.
 */
package com.dormelor.citytaxit;

import io.socket.emitter.Emitter;

class SocketEventListener implements Emitter.Listener {

    final Principal principal;

    SocketEventListener(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void call(Object... args) {
        principal.runOnUiThread(new ServiceAcceptHandler(this, args));
    }
}
