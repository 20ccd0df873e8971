/*
 * Orders download tasks ascending by the rank their title has in UpdateGroup.titleOrderMap,
 * putting unranked titles last; initTitleOrder must have filled that map first, or the lookups
 * throw NullPointerException.
 */
package qunar.platform.service;

import java.util.Comparator;

class TaskComparator implements Comparator {
    final UpdateGroup group;

    TaskComparator(UpdateGroup group) {
        this.group = group;
    }

    @Override
    public int compare(Object o1, Object o2) {
        DownloadTaskItem item1 = (DownloadTaskItem) o1;
        DownloadTaskItem item2 = (DownloadTaskItem) o2;
        Integer i1 = (Integer) UpdateGroup.titleOrderMap.get(item1.title);
        Integer i2 = (Integer) UpdateGroup.titleOrderMap.get(item2.title);

        if (i1 == null || i2 == null) {
            // titles missing from the order map sort after the known ones
            return i1 == null ? (i2 == null ? 0 : 1) : -1;
        } else {
            return i1.compareTo(i2);
        }
    }
}
