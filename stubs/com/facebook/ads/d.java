// Stand-in for an ad service's ad listener: a(ad) loaded, a(ad, error) failed, b(ad) clicked,
// c(ad) impression.
package com.facebook.ads;

public interface d {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);
}
