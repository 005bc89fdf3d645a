package com.rx2androidnetworking;

// Stand-in for Fast Android Networking's Rx2 entry point (not served here): see Rx2ANRequest.
public class Rx2AndroidNetworking {

    public static Rx2ANRequest.PostRequestBuilder post(String url) {
        return new Rx2ANRequest.PostRequestBuilder(url);
    }
}
