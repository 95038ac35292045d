/*
 * Groups notification helpers: a clamped lookup into two fixed int tables, a check of whether
 * notifications are enabled, creation of a low-importance channel, and a queue that lets only one
 * notification-permission request go out at a time. The static pendingRequests list is shared by
 * all callers. The first requester triggers the system dialog, later ones are only recorded, and
 * isPending answers from that list. Only clearPendingRequests empties the list, so until it is
 * called no further dialog is requested.
 */
package com.info.weather.forecast.utility;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class NotificationHelper {
    /**
     * Read only by hasNotificationPermission. The static methods take their own Context.
     */
    private Context context;
    /**
     * Holds the reqCode of every request since the last clear, boxed as Integer, with duplicates
     * kept. It is static, so every instance and screen shares it for the life of the process.
     */
    private static ArrayList pendingRequests = new ArrayList();

    /**
     * Lookup table for getPrimaryIconId. The array position is the index callers pass, so
     * inserting or reordering entries changes the id every later index maps to.
     */
    private static final int[] primaryIconIds = new int[] {
            2131231101, 2131231102, 2131231154, 2131231165, 2131231176, 2131231187, 2131231198,
            2131231209, 2131231220, 2131231231, 2131231103, 2131231114, 2131231125, 2131231136, 2131231147, 2131231149,
            2131231150, 2131231151, 2131231152, 2131231153, 2131231155, 2131231156, 2131231157, 2131231158, 2131231159,
            2131231160, 2131231161, 2131231162, 2131231163, 2131231164, 2131231166, 2131231167, 2131231168, 2131231169,
            2131231170, 2131231171, 2131231172, 2131231173, 2131231174, 2131231175, 2131231177, 2131231178, 2131231179,
            2131231180, 2131231181, 2131231182, 2131231183, 2131231184, 2131231185, 2131231186, 2131231188, 2131231189,
            2131231190, 2131231191, 2131231192, 2131231193, 2131231194, 2131231195, 2131231196, 2131231197, 2131231199,
            2131231200, 2131231201, 2131231202, 2131231203, 2131231204, 2131231205, 2131231206, 2131231207, 2131231208,
            2131231210, 2131231211, 2131231212, 2131231213, 2131231214, 2131231215, 2131231216, 2131231217, 2131231218,
            2131231219, 2131231221, 2131231222, 2131231223, 2131231224, 2131231225, 2131231226, 2131231227, 2131231228,
            2131231229, 2131231230, 2131231232, 2131231233, 2131231234, 2131231235, 2131231236, 2131231237, 2131231238,
            2131231239, 2131231240, 2131231241, 2131231104, 2131231105, 2131231106, 2131231107, 2131231108, 2131231109,
            2131231110, 2131231111, 2131231112, 2131231113, 2131231115, 2131231116, 2131231117, 2131231118, 2131231119,
            2131231120, 2131231121, 2131231122, 2131231123, 2131231124, 2131231126, 2131231127, 2131231128, 2131231129,
            2131231130, 2131231131, 2131231132, 2131231133, 2131231134, 2131231135, 2131231137, 2131231138, 2131231139,
            2131231140, 2131231141, 2131231142, 2131231143, 2131231144, 2131231145, 2131231146, 2131231148, 2131231242,
            2131231284, 2131231295, 2131231306, 2131231317, 2131231328, 2131231339, 2131231350, 2131231361, 2131231243,
            2131231254, 2131231265, 2131231276, 2131231278, 2131231279, 2131231280, 2131231281, 2131231282, 2131231283,
            2131231285, 2131231286, 2131231287, 2131231288, 2131231289, 2131231290, 2131231291, 2131231292, 2131231293,
            2131231294, 2131231296, 2131231297, 2131231298, 2131231299, 2131231300, 2131231301, 2131231302, 2131231303,
            2131231304, 2131231305, 2131231307, 2131231308, 2131231309, 2131231310, 2131231311, 2131231312, 2131231313,
            2131231314, 2131231315, 2131231316, 2131231318, 2131231319, 2131231320, 2131231321, 2131231322, 2131231323,
            2131231324, 2131231325, 2131231326, 2131231327, 2131231329, 2131231330, 2131231331, 2131231332, 2131231333,
            2131231334, 2131231335, 2131231336, 2131231337, 2131231338, 2131231340, 2131231341, 2131231342, 2131231343,
            2131231344, 2131231345, 2131231346, 2131231347, 2131231348, 2131231349, 2131231351, 2131231352, 2131231353,
            2131231354, 2131231355, 2131231356, 2131231357, 2131231358, 2131231359, 2131231360, 2131231362, 2131231363,
            2131231364, 2131231365, 2131231366, 2131231367, 2131231368, 2131231369, 2131231370, 2131231371, 2131231244,
            2131231245, 2131231246, 2131231247, 2131231248, 2131231249, 2131231250, 2131231251, 2131231252, 2131231253,
            2131231255, 2131231256, 2131231257, 2131231258, 2131231259, 2131231260, 2131231261, 2131231262, 2131231263,
            2131231264, 2131231266, 2131231267, 2131231268, 2131231269, 2131231270, 2131231271, 2131231272, 2131231273,
            2131231274, 2131231275, 2131231277};

    /**
     * Lookup table for getSecondaryIconId. It begins with the same entries as primaryIconIds but
     * is shorter and skips a run of them. As a result, past the shared prefix, one index gives
     * different ids in the two tables.
     */
    private static final int[] secondaryIconIds = new int[] {
            2131231101, 2131231102, 2131231154, 2131231165, 2131231176, 2131231187, 2131231198,
            2131231209, 2131231220, 2131231231, 2131231103, 2131231114, 2131231125, 2131231136, 2131231147, 2131231149,
            2131231150, 2131231151, 2131231152, 2131231153, 2131231155, 2131231156, 2131231157, 2131231158, 2131231159,
            2131231160, 2131231161, 2131231162, 2131231163, 2131231164, 2131231166, 2131231167, 2131231168, 2131231169,
            2131231170, 2131231171, 2131231172, 2131231173, 2131231174, 2131231175, 2131231177, 2131231178, 2131231179,
            2131231180, 2131231181, 2131231182, 2131231183, 2131231184, 2131231185, 2131231186, 2131231188, 2131231189,
            2131231190, 2131231191, 2131231192, 2131231193, 2131231194, 2131231195, 2131231196, 2131231197, 2131231199,
            2131231242, 2131231284, 2131231295, 2131231306, 2131231317, 2131231328, 2131231339, 2131231350, 2131231361,
            2131231243, 2131231254, 2131231265, 2131231276, 2131231278, 2131231279, 2131231280, 2131231281, 2131231282,
            2131231283, 2131231285, 2131231286, 2131231287, 2131231288, 2131231289, 2131231290, 2131231291, 2131231292,
            2131231293, 2131231294, 2131231296, 2131231297, 2131231298, 2131231299, 2131231300, 2131231301, 2131231302,
            2131231303, 2131231304, 2131231305, 2131231307, 2131231308, 2131231309, 2131231310, 2131231311, 2131231312,
            2131231313, 2131231314, 2131231315, 2131231316, 2131231318, 2131231319, 2131231320, 2131231321, 2131231322,
            2131231323, 2131231324, 2131231325, 2131231326, 2131231327, 2131231329, 2131231330, 2131231331, 2131231332,
            2131231333, 2131231334, 2131231335, 2131231336, 2131231337, 2131231338, 2131231340, 2131231341, 2131231342,
            2131231343, 2131231344, 2131231345, 2131231346, 2131231347, 2131231348, 2131231349, 2131231351, 2131231352,
            2131231353, 2131231354, 2131231355, 2131231356, 2131231357, 2131231358, 2131231359, 2131231360, 2131231362};

    /**
     * The context is kept only for hasNotificationPermission.
     */
    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * After this, isPending returns false for every code, and the next request call asks the
     * system again.
     */
    public static void clearPendingRequests() {
        pendingRequests.clear();
    }

    /**
     * Clamps the index instead of throwing. For example, -3 gives the first entry and any index
     * past the end gives the last. It reads secondaryIconIds.
     */
    public static int getSecondaryIconId(int iconIndex) {
        if (iconIndex < 0) {
            return secondaryIconIds[0];
        } else if (iconIndex >= secondaryIconIds.length) {
            return secondaryIconIds[secondaryIconIds.length - 1];
        } else {
            return secondaryIconIds[iconIndex];
        }
    }

    /**
     * Same clamping as getSecondaryIconId, but it reads primaryIconIds.
     */
    public static int getPrimaryIconId(int iconIndex) {
        if (iconIndex < 0) {
            return primaryIconIds[0];
        } else if (iconIndex >= primaryIconIds.length) {
            return primaryIconIds[primaryIconIds.length - 1];
        } else {
            return primaryIconIds[iconIndex];
        }
    }

    /**
     * Reports whether notifications are enabled for the app through NotificationManagerCompat. It
     * does not consult pendingRequests.
     */
    public boolean hasNotificationPermission() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * reqCode is boxed to Integer, so contains matches by value. The result stays true from the
     * request call until clearPendingRequests.
     */
    public static boolean isPending(int reqCode) {
        return pendingRequests.contains(reqCode);
    }

    /**
     * Creates channel id "ForegroundService" at minimum importance with no badge. Any Exception is
     * swallowed, and then no channel is created.
     */
    public static void createForegroundChannel(Context context) {
        try {
            NotificationChannel chan = new NotificationChannel("ForegroundService", "ForegroundService", NotificationManager.IMPORTANCE_MIN);
            chan.setShowBadge(false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan);
        } catch (Exception e) {

        }
    }

    /**
     * Only a caller that finds the queue empty triggers the system dialog; later callers are
     * appended and wait. For example, codes 10 then 11 on an empty queue give one dialog and queue
     * [10, 11], and isPending(11) is true.
     */
    public static void requestNotificationPermission(Activity activity, int reqCode) {
        if (pendingRequests.isEmpty()) {
            pendingRequests.add(reqCode);
            // The system request code is always the fixed 6688, not reqCode, so results must be
            // matched on 6688. reqCode is recorded only in pendingRequests.
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 6688);
        } else {
            pendingRequests.add(reqCode);
        }
    }

    /**
     * Queues the same way as requestNotificationPermission. The request goes through the Fragment,
     * so the permission result is delivered to that fragment rather than to its activity.
     */
    public static void requestNotificationPermissionFromFragment(Fragment fragment, int reqCode) {
        if (pendingRequests.isEmpty()) {
            pendingRequests.add(reqCode);
            // As in the activity version, the fixed 6688 is the request code and reqCode is only
            // queued.
            fragment.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 6688);
        } else {
            pendingRequests.add(reqCode);
        }
    }

    /**
     * Shows a long toast whose text is a fixed string resource id. It must run on a thread with a
     * Looper, such as the main thread.
     */
    public static void showToastMessage(Context context)
    {
        Toast.makeText(context, 2131889858, Toast.LENGTH_LONG).show();
    }
}
