package com.hd123.tms.zjlh.server;

import com.hd123.tms.zjlh.server.ServerData.Notice;
import com.hd123.tms.zjlh.server.ServerData.Task;

/**
 * Adds rows to a running stand-in server, for tests that need more of them than data.json holds.
 */
public class ServerRows {

    /** Copies of the task (same items), numbered after it: id-1, shipBillNumber-1, ... */
    public static void copyTask(StandInServer server, String id, int copies) {
        Task task = server.data.task(id);
        for (int i = 1; i <= copies; i++) {
            Task copy = task.withItems(task.items);
            copy.id = id + "-" + i;
            copy.shipBillNumber = task.shipBillNumber + "-" + i;
            server.data.tasks.add(copy);
        }
    }

    /** Copies of the notice, each naming the given task. */
    public static void copyNotice(StandInServer server, String uuid, String taskId, int copies) {
        for (Notice notice : server.data.notices.toArray(new Notice[0])) {
            if (!notice.uuid.equals(uuid)) continue;
            for (int i = 1; i <= copies; i++) {
                server.data.notify(notice.orgUuid, notice.userUuid, notice.title, notice.content,
                        StandInServer.args("taskId", taskId));
            }
        }
    }

    /** How many notices with that title the org has. */
    public static int noticesTo(StandInServer server, String orgUuid, String title) {
        synchronized (server.data) {
            int count = 0;
            for (Notice notice : server.data.notices) {
                if (orgUuid.equals(notice.orgUuid) && title.equals(notice.title)) count++;
            }
            return count;
        }
    }
}
