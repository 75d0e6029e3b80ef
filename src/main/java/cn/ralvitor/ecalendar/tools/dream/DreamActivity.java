package cn.ralvitor.ecalendar.tools.dream;

/**
 * 周公解梦的入口页，与 DreamSearchActivity 是同一页面：没有 searchKey 时打开输入法等待输入。
 */
public class DreamActivity extends DreamSearchActivity {
}
