// Stand-in for an ad service's ad type.
package com.facebook.ads;

public interface Ad {
}
