// Stand-in for an ad service's load error.
package com.facebook.ads;

public class AdError {
}
