package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: handed to the request's callback beside the object. */
public class GraphResponse {
    GraphResponse() {
    }
}
