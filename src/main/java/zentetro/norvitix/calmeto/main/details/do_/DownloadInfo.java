/*
 * Extends SyncState with per-download fields: a details item that is transient (skipped by Java
 * serialization) and volatile (visible across threads), plus progress fields that start at -1,
 * empty or false.
 */
package zentetro.norvitix.calmeto.main.details.do_;

import com.common.unit.sync.SyncState;

import zentetro.norvitix.calmeto.main.details.DetailsContent;

public class DownloadInfo extends SyncState {
    public transient volatile DetailsContent.DetailsItem detailsItem;
    public String preAnalysisId;
    public boolean isSqContent;
    public int curDowningGroupStatus = -1;
    public int curDowningProgress = -1;
    public String curDowningUri = "";
    public boolean downing = false;
}
