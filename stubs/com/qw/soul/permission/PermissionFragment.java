package com.qw.soul.permission;

import android.app.Activity;
import android.app.Fragment;

/** Stand-in helper: a headless fragment added to the asking activity receives the permission answer. */
public class PermissionFragment extends Fragment {
    static void watch(Activity a) {
        PermissionFragment f = new PermissionFragment();
        a.getFragmentManager().beginTransaction().add(f, "soul_permission").commitAllowingStateLoss();
        a.getFragmentManager().executePendingTransactions();
        f.requestPermissions(permissionNames(), 0x50);
    }

    private static String[] permissionNames() {
        String[] n = new String[SoulPermission.asked.length];
        for (int i = 0; i < n.length; i++) n[i] = SoulPermission.asked[i].permissionName;
        return n;
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] names, int[] grants) {
        Object l = SoulPermission.pending;
        SoulPermission.pending = null;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (l != null) SoulPermission.answer(SoulPermission.asked, grants, l);
    }
}
