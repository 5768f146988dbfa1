// Stand-in for Kinvey's offline store (not served by any registry): the local backend is already offline.
package com.kinvey.android.offline;

import android.content.Context;

public class SqlLiteOfflineStore<T> {
    public SqlLiteOfflineStore(Context context) {
    }
}
