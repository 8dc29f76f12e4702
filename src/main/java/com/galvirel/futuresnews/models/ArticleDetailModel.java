/*
 * Holds one parsed article and renders it as a standalone UTF-8 HTML page with inline CSS. getHTML
 * builds the body from TextContentModel entries of articleContent, while getHTMLByRawHTML inserts
 * rawHTML instead. Both share the title, subtitle and subinfo headers, which are built from the
 * fields by the getHTMLTitle, getHTMLSubtitle and getHTMLSubinfo helpers. Image entries are not
 * rendered by either builder.
 */
package com.galvirel.futuresnews.models;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailModel extends CommonHttpResponseModel {
    /**
     * Defines the four CSS classes used by the templates below and the body divs; both page
     * builders place it in the head.
     */
    public static String HTML_CSS_STRING = "<style>"
            + ".header-style{font-size: 26px; font-weight: bold; line-height: 31px; letter-spacing: -1px; }"
            + ".subtitle-style{font-size: 22px; letter-spacing: -1px; line-height: 1px; color: #333333; }"
            + ".subinfo-style {line-height: 20px; font-family: Arial, sans-serif; color: #888888; }"
            + ".common-text-style{font-family: Arial, sans-serif; color: #000000; }"
            + "</style>";

    /**
     * Templates filled by String.format with the field text inserted as is; the title heading
     * carries the id h1title.
     */
    public static String TITLE_HTML_STRING = "<h1 id=\"h1title\" class=\"header-style\">%s</h1>";
    public static String SUBTITLE_HTML_STRING = "<div class=\"subtitle-style\">%s</div>";
    public static String SUBINFO_HTML_STRING = "<p class=\"subinfo-style\">%s</p>";

    private String classID;

    private String title;
    private String titleColor;
    private String titleBold;
    private String description;
    private String thumb;
    private String author;
    private String editor;
    private String addTime;
    private String source;
    private String sourceURL;
    private String jump;
    private String subTitle;
    private String rawHTML;

    private List<String> tags = new ArrayList<String>();
    private List<String> keywords = new ArrayList<String>();
    /**
     * Mixed list of TextContentModel and ImageContentModel entries; getHTMLBody picks out text
     * entries by instanceof and skips the rest.
     */
    private List<Object> articleContent = new ArrayList<Object>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleBold() {
        return titleBold;
    }

    public void setTitleBold(String titleBold) {
        this.titleBold = titleBold;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public List<Object> getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(List<Object> articleContent) {
        this.articleContent = articleContent;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getRawHTML() {
        return rawHTML;
    }

    public void setRawHTML(String rawHTML) {
        this.rawHTML = rawHTML;
    }

    /**
     * Image entry for articleContent with pixel dimensions; neither HTML builder outputs it.
     */
    public static class ImageContentModel {
        private String imageURL;
        private int imageWidth;
        private int imageHeight;

        public String getImageURL() {
            return imageURL;
        }

        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

    }

    /**
     * Text entry for articleContent; getHTMLBody wraps each one in its own div.
     */
    public static class TextContentModel {
        private String textContent;

        public String getTextContent() {
            return textContent;
        }

        public void setTextContent(String textContent) {
            this.textContent = textContent;
        }
    }

    /**
     * Returns an empty string for a null or empty title so no empty heading is emitted;
     * getHTMLSubtitle follows the same rule.
     */
    public String getHTMLTitle() {
        return getTitle() != null && getTitle().length() > 0 ? String.format(TITLE_HTML_STRING, getTitle()): "";
    }

    public String getHTMLSubtitle() {
        return getSubTitle() != null && getSubTitle().length() > 0 ? String.format(SUBTITLE_HTML_STRING, getSubTitle()): "";
    }

    /**
     * Always returns a subinfo paragraph, empty when both date and source are missing, so the
     * header layout stays the same.
     */
    public String getHTMLSubinfo() {
        String subInfo = "";

        if (getAddTime() != null && getAddTime().length() > 0) {
            // addTime is read as digits starting yyyyMMdd: the first eight characters become
            // year-month-day joined by hyphens and the rest is dropped. A non-empty value shorter
            // than eight characters makes substring throw.
            String yyyymmddhhmmss = getAddTime();
            String year = yyyymmddhhmmss.substring(0, 4);
            String month = yyyymmddhhmmss.substring(4, 6);
            String day = yyyymmddhhmmss.substring(6, 8);

            subInfo += year + "-" + month + "-" + day;
            // Two spaces separate the date from the source label that may follow.
            subInfo += "  ";
        }

        if (getSource() != null && getSource().length() > 0) {
            // The source is appended after a fixed label; when addTime is missing the label starts
            // the paragraph.
            subInfo += "来源：" + getSource();
        }

        return String.format(SUBINFO_HTML_STRING, subInfo);
    }

    /**
     * Concatenates text entries in list order, each followed by a newline; an empty list yields an
     * empty body.
     */
    public String getHTMLBody() {
        String bodyString = "";
        for (int i = 0; i < getArticleContent().size(); i++) {
            Object obj = getArticleContent().get(i);
            if (obj instanceof TextContentModel) {
                TextContentModel tcm = (TextContentModel)obj;
                bodyString += "<div>" + tcm.getTextContent() + "</div>\n";
            }
        }
        return bodyString;
    }

    public String getHTML() {
        String ret = "<html><head><meta charset=\"utf-8\" />";
        ret += HTML_CSS_STRING;
        ret += "</head>";
        ret += "<body>";
        ret += getHTMLTitle();
        ret += getHTMLSubtitle();
        ret += getHTMLSubinfo();
        ret += getHTMLBody();
        ret += "</body>";
        ret += "</html>";
        return ret;
    }

    /**
     * Same page as getHTML but with rawHTML as the body; string concatenation turns a null rawHTML
     * into the text "null".
     */
    public String getHTMLByRawHTML() {
        String ret = "<html><head><meta charset=\"utf-8\" />";
        ret += HTML_CSS_STRING;
        ret += "</head>";
        ret += "<body>";
        ret += getHTMLTitle();
        ret += getHTMLSubtitle();
        ret += getHTMLSubinfo();
        ret += getRawHTML();
        ret += "</body>";
        ret += "</html>";
        return ret;
    }
}
