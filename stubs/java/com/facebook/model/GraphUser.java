// Stand-in for the Facebook SDK 3.x (a sign-in service): an account of the graph.
package com.facebook.model;

public interface GraphUser extends GraphObject {

    default String getId() {
        return (String) getProperty("id");
    }

    default String getName() {
        return (String) getProperty("name");
    }
}
