// Stand-in for Meta Audience Network's Ad: a() gives the ad's placement id (the project calls the
// SDK's obfuscated member names).
package com.facebook.ads;

public interface Ad {
    String a();
}
