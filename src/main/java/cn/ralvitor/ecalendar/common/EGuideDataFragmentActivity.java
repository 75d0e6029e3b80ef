package cn.ralvitor.ecalendar.common;


public class EGuideDataFragmentActivity extends EFragmentActivity {
}
