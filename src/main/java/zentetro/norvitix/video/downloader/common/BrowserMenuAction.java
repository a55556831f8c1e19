/*
 * Integer identifiers for browser menu actions; each action is SECTION_BASE plus an offset from 1
 * to 4.
 */
package zentetro.norvitix.video.downloader.common;

public interface BrowserMenuAction {
	int SECTION_BASE           = 65536000;
	int FORWARD                = 65536001;// 前进
	int REFRESH                = 65536002;// 刷新
	int DOWNLOAD               = 65536003;// download
	int VPN = 65536004; // 即 SECTION_BASE+4

}
