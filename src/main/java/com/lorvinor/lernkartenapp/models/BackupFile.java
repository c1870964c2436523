/*
 * Metadata record for one backup, mapped to and from JSON through the SerializedName keys. @Keep
 * stops code shrinking from removing or renaming the class, so those keys keep matching. Identity
 * rests on uid alone: equals and hashCode ignore every other field. The local and cloud flags are
 * stored as ints, and the boolean getters treat only the value 1 as true.
 */
package com.lorvinor.lernkartenapp.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class BackupFile {
    // fields
    @SerializedName("id")
    private int id;
    /**
     * The only field that equals and hashCode compare.
     */
    @SerializedName("uid")
    private String uid;
    @SerializedName("disk_space")
    private int diskSpace;
    @SerializedName("create_date")
    private long createDate;
    @SerializedName("backup_name")
    private String backupName;
    @SerializedName("folder_count")
    private int folderCount;
    @SerializedName("stack_count")
    private int stackCount;
    @SerializedName("flashcard_count")
    private int flashcardCount;
    /**
     * An int flag rather than a boolean: 1 reads as true, and any other value, such as 0, 2 or -1,
     * reads as false.
     */
    @SerializedName("is_local")
    private int isLocal;
    @SerializedName("is_cloud")
    private int isCloud;

    // functions
    public BackupFile(
            int id,
            String uid,
            int diskSpace,
            long createDate,
            String backupName,
            int folderCount,
            int stackCount,
            int flashcardCount,
            int isLocal,
            int isCloud
    ) {
        this.id = id;
        this.uid = uid;
        this.diskSpace = diskSpace;
        this.createDate = createDate;
        this.backupName = backupName;
        this.folderCount = folderCount;
        this.stackCount = stackCount;
        this.flashcardCount = flashcardCount;
        this.isLocal = isLocal;
        this.isCloud = isCloud;
    }

    // two backups are the same when their uid matches
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check plus Intrinsics.areEqual make the comparison null-safe, so two
        // backups that both have a null uid count as equal.
        if (o == null || !Intrinsics.areEqual(BackupFile.class, o.getClass())) return false;
        BackupFile backupFile = (BackupFile) o;
        return Intrinsics.areEqual(uid, backupFile.uid);
    }

    public final String getBackupName() {
        return backupName;
    }

    public final long getCreateDate() {
        return createDate;
    }

    public final int getDiskSpace() {
        return diskSpace;
    }

    public final int getFlashcardCount() {
        return flashcardCount;
    }

    public final int getFolderCount() {
        return folderCount;
    }

    public final int getId() {
        return id;
    }

    public final int getStackCount() {
        return stackCount;
    }

    public final String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        // Hashes only uid, which keeps it consistent with equals. A null uid hashes to 31, since
        // Objects.hash on one null element gives 31 * 1 + 0.
        return Objects.hash(uid);
    }

    public final boolean isCloud() {
        return isCloud == 1;
    }

    public final boolean isLocal() {
        return isLocal == 1;
    }

    /**
     * Same result as isCloud; both read the same field.
     */
    public final boolean isCloudBackup() {
        return isCloud == 1;
    }

    public final boolean isLocalBackup() {
        return isLocal == 1;
    }

    public final void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    /**
     * Takes the raw int, so pass 1 to make isCloud and isCloudBackup return true.
     */
    public final void setCloud(int isCloud) {
        this.isCloud = isCloud;
    }

    public final void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public final void setDiskSpace(int diskSpace) {
        this.diskSpace = diskSpace;
    }

    public final void setFlashcardCount(int flashcardCount) {
        this.flashcardCount = flashcardCount;
    }

    public final void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public final void setStackCount(int stackCount) {
        this.stackCount = stackCount;
    }

    /**
     * Changing uid changes both equality and the hash, so a backup already held in a HashSet or
     * HashMap key can no longer be found there.
     */
    public final void setUid(String uid) {
        this.uid = uid;
    }
}
