/*
 * Holds three bookkeeping flags (delete, new and dirty), all false at construction, which
 * subclasses such as OrderHistory inherit; the accessors only read and write them, with no checks
 * between the flags.
 */
package com.fenrono.app.android.dbclass;

public class BaseClass {
    protected boolean mDeleteFlag = false;
    protected boolean mIsNew = false;
    protected boolean mIsDirty = false;
    
    public boolean getDeleteFlag() {
        return mDeleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.mDeleteFlag = deleteFlag;
    }

    public boolean getIsNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public boolean getIsDirty() {
        return mIsDirty;
    }
    
    public void setIsDirty(boolean isDirty) {
        this.mIsDirty = isDirty;
    }
    
}
