/*
 * Carries the log and login lists read by LocalRecordLoader. Either list stays null when its table
 * has no rows.
 */
package com.welravia.wifiapp.communiction;

import java.util.List;

final class LocalRecords {
    List logs;
    List logins;
    final LocalRecordLoader loader;

    LocalRecords(LocalRecordLoader localRecordLoader) {
        this.loader = localRecordLoader;
    }
}
