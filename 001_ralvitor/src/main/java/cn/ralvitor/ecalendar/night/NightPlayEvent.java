package cn.ralvitor.ecalendar.night;

/** Asks the open radio screen to play its programme now. */
public class NightPlayEvent {
}
