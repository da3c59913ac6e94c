/*
 * Holds one app update entry: version code and name, whether an APK is available, its URL and size
 * in bytes, and release notes. equals compares all six fields and hashCode folds the same fields
 * with a factor of 31, so equal instances hash alike. toString prints every field in declaration
 * order.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtil;

public final class AppVersionInfo {
    public final int versionCode;
    public final String versionName;
    public final boolean apkAvailable;
    public final String apkUrl;
    public final long apkSizeBytes;
    public final String releaseNotes;

    public AppVersionInfo(int i, String str, boolean z, String str2, long j, String str3) {
        this.versionCode = i;
        this.versionName = str;
        this.apkAvailable = z;
        this.apkUrl = str2;
        this.apkSizeBytes = j;
        this.releaseNotes = str3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppVersionInfo)) {
            return false;
        }
        AppVersionInfo appVersionInfo = (AppVersionInfo) obj;
        if (this.versionCode != appVersionInfo.versionCode || !Intrinsics.areEqual(this.versionName, appVersionInfo.versionName) || this.apkAvailable != appVersionInfo.apkAvailable || !Intrinsics.areEqual(this.apkUrl, appVersionInfo.apkUrl) || this.apkSizeBytes != appVersionInfo.apkSizeBytes || !Intrinsics.areEqual(this.releaseNotes, appVersionInfo.releaseNotes)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // releaseNotes, versionName and apkUrl feed the hash, and releaseNotes.hashCode() is
        // called directly, so hashing needs releaseNotes to be non-null.
        return this.releaseNotes.hashCode() + ((Long.hashCode(this.apkSizeBytes) + HashUtil.mixHash((Boolean.hashCode(this.apkAvailable) + HashUtil.mixHash(Integer.hashCode(this.versionCode) * 31, 31, this.versionName)) * 31, 31, this.apkUrl)) * 31);
    }

    public final String toString() {
        boolean z = this.apkAvailable;
        StringBuilder sb = new StringBuilder("AppVersionInfo(versionCode=");
        sb.append(this.versionCode);
        sb.append(", versionName=");
        sb.append(this.versionName);
        sb.append(", apkAvailable=");
        sb.append(z);
        sb.append(", apkUrl=");
        sb.append(this.apkUrl);
        sb.append(", apkSizeBytes=");
        sb.append(this.apkSizeBytes);
        sb.append(", releaseNotes=");
        sb.append(this.releaseNotes);
        sb.append(")");
        return sb.toString();
    }
}
