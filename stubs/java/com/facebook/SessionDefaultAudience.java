// Stand-in for the Facebook SDK 3.x (a sign-in service): who sees what the app publishes.
package com.facebook;

public enum SessionDefaultAudience {
    EVERYONE
}
