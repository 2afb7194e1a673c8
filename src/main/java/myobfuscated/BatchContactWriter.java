/*
 * Queues ContentProviderOperations through add and sends them all to the contacts authority in one
 * applyBatch when commit runs. The context argument is not kept.
 */
package myobfuscated;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import java.util.ArrayList;

/** Collects contact writes and applies them to the contacts provider in one batch. */
public class BatchContactWriter {
    private final ContentResolver resolver;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    public BatchContactWriter(Context context, ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    public int getPendingCount() {
        return operations.size();
    }

    public void commit() {
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The queue is emptied whether or not applyBatch succeeded, so operations from a failed
        // batch are not retried by a later commit.
        operations.clear();
    }
}
