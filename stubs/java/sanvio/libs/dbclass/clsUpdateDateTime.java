// Stand-in for the app maker's library sanvio.libs (not served by any registry): dbclass.clsUpdateDateTime.
package sanvio.libs.dbclass;

/**
 * One row of the UpdateDate table: a module (update type) and the time it was last updated.
 */
public class clsUpdateDateTime {
    private String updateType;
    private String updateDateTime;

    public clsUpdateDateTime() {
    }

    public clsUpdateDateTime(String updateType, String updateDateTime) {
        this.updateType = updateType;
        this.updateDateTime = updateDateTime;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
