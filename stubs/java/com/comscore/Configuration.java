// Stand-in for comScore's Configuration (not served): the publishers measurements go to.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    final List<PublisherConfiguration> clients = new ArrayList<>();

    Configuration() {
    }

    public synchronized void addClient(PublisherConfiguration client) {
        clients.add(client);
    }
}
