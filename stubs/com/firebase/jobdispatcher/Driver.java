// Stand-in for Firebase JobDispatcher's Driver (not served); written from the callers.
package com.firebase.jobdispatcher;

public interface Driver {
}
