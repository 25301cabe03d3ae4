/*
 * Runs the manager's defined-channel database insert on its own thread so the caller is not
 * blocked.
 */
package com.renmetor.livetv.view;

class AddDefinedChannelsThread extends Thread {

    final ChannelManager manager;

    AddDefinedChannelsThread(ChannelManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.addDefinedChannelToDatabase();
    }
}
