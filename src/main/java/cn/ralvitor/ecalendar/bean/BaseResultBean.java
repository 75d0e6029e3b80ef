package cn.ralvitor.ecalendar.bean;

/**
 * Base of the beans parsed by hand from a server reply; each subclass holds its own status and
 * desc.
 */
public class BaseResultBean {
}
