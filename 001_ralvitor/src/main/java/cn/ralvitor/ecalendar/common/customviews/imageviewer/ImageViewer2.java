package cn.ralvitor.ecalendar.common.customviews.imageviewer;


public class ImageViewer2 {
}
