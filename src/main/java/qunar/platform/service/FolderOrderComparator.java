/*
 * Orders UpdateGroup folders by createTime from newest to oldest.
 */
package qunar.platform.service;

import java.util.Comparator;

class FolderOrderComparator implements Comparator {

    final AppFolderManager folderManager;

    FolderOrderComparator(AppFolderManager managerp) {
        super();
        folderManager = managerp;
    }

    public int compare(Object obj1, Object obj2) {

        UpdateGroup group1 = (UpdateGroup) obj1;
        UpdateGroup group2 = (UpdateGroup) obj2;
        // A larger createTime sorts first; equal times compare as 0.
        if (group2.createTime < group1.createTime)
            return -1;
        if (group2.createTime == group1.createTime)
            return 0;
        else
            return 1;
    }
}
