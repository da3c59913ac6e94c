/*
 * Holds two fixed option tables, each built once at class load from code and label pairs: one
 * keyed by short language codes, one keyed by lowercase genre identifiers.
 */
package app.ui;

import java.util.List;

public abstract class CatalogOptions {

    /**
     * Each p2.a_2 pairs the code string with the label shown for it.
     */
    public static final List languageOptions = q2.h.n0(new p2.a_2[]{
            new p2.a_2("en", "English"),
            new p2.a_2("vi", "Tiếng Việt"),
            new p2.a_2("zh", "中文 (Tiếng Trung)"),
            new p2.a_2("ja", "日本語 (Tiếng Nhật)"),
            new p2.a_2("ko", "한국어 (Tiếng Hàn)"),
            new p2.a_2("es", "Español"),
            new p2.a_2("pt", "Português"),
            new p2.a_2("fr", "Français"),
            new p2.a_2("de", "Deutsch"),
            new p2.a_2("th", "ภาษาไทย (Thái)"),
            new p2.a_2("id", "Bahasa Indonesia"),
            new p2.a_2("ru", "Русский"),
            new p2.a_2("hi", "हिन्दी"),
            new p2.a_2("ar", "العربية")
    });

    /**
     * Genre keys are lowercase identifiers, some joined with an underscore, each paired with its
     * display label.
     */
    public static final List genreOptions = q2.h.n0(new p2.a_2[]{
            new p2.a_2("xianxia", "Tiên hiệp / Cổ trang"),
            new p2.a_2("modern", "Hiện đại / Đô thị"),
            new p2.a_2("anime_jp", "Anime / Nhật Bản"),
            new p2.a_2("knowledge", "Kiến thức / Tài liệu")
    });
}
