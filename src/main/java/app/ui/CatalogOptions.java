/*
 * Holds two fixed option tables, each built once at class load from code and label pairs: one
 * keyed by short language codes, one keyed by lowercase genre identifiers.
 */
package app.ui;

import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class CatalogOptions {

    /**
     * Each Pair pairs the code string with the label shown for it.
     */
    public static final List languageOptions = CollectionsKt.listOf(new Pair[]{
            new Pair("en", "English"),
            new Pair("vi", "Tiếng Việt"),
            new Pair("zh", "中文 (Tiếng Trung)"),
            new Pair("ja", "日本語 (Tiếng Nhật)"),
            new Pair("ko", "한국어 (Tiếng Hàn)"),
            new Pair("es", "Español"),
            new Pair("pt", "Português"),
            new Pair("fr", "Français"),
            new Pair("de", "Deutsch"),
            new Pair("th", "ภาษาไทย (Thái)"),
            new Pair("id", "Bahasa Indonesia"),
            new Pair("ru", "Русский"),
            new Pair("hi", "हिन्दी"),
            new Pair("ar", "العربية")
    });

    /**
     * Genre keys are lowercase identifiers, some joined with an underscore, each paired with its
     * display label.
     */
    public static final List genreOptions = CollectionsKt.listOf(new Pair[]{
            new Pair("xianxia", "Tiên hiệp / Cổ trang"),
            new Pair("modern", "Hiện đại / Đô thị"),
            new Pair("anime_jp", "Anime / Nhật Bản"),
            new Pair("knowledge", "Kiến thức / Tài liệu")
    });
}
