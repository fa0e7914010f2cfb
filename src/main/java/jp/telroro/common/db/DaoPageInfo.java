package jp.telroro.common.db;

/**
 * ページ情報
 */
public class DaoPageInfo {
    /** データ表示件数 */
    private int lineCount;
    /** ページNo */
    private int pageNo;
    /** データ件数 */
    private int recordCount;
    /** 最大ページ数 */
    private int maxPageNo;

    /**
     * データ表示件数セット
     * @param lineCount データ表示件数
     */
    public void setLineCount(int lineCount) {
        // Values are stored as given, with no range check; zero and negative counts are accepted.
        this.lineCount = lineCount;
    }
    /**
     * データ表示件数ゲット
     * @return データ表示件数を返す。
     */
    public int getLineCount() {
        return this.lineCount;
    }

    /**
     * ページNo セット
     * @param pageNo ページNo
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
    /**
     * ページNo ゲット
     * @return ページNoを返す。
     */
    public int getPageNo() {
        return this.pageNo;
    }

    /**
     * データ件数セット
     * @param recordCount データ件数
     */
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
    /**
     * データ件数ゲット
     * @return 件数を返す。
     */
    public int getRecordCount() {
        return this.recordCount;
    }

    /**
     * 最大ページ数セット
     * @param maxPageNo 最大ページ数
     */
    public void setMaxPageNo(int maxPageNo) {
        // Stored as given and never derived from recordCount and lineCount, so the caller keeps
        // the three consistent.
        this.maxPageNo = maxPageNo;
    }
    /**
     * 最大ページ数ゲット
     * @return 最大ページ数を返す。
     */
    public int getMaxPageNo() {
        return this.maxPageNo;
    }

    /**
     * データ開始位置
     * @return データ開始位置（常に0）
     */
    public int startPosition() {
        // Always 0, whatever pageNo and lineCount hold; it is not computed from them.
        return 0;
    }
}
