package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves here:
 * form-encoded POST requests whose JSON answers reach their listener on the main thread.
 */
public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
