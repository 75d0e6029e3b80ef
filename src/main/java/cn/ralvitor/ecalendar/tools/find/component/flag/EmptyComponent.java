/*
 * Declares a type with no fields or methods, so it carries no state or behaviour.
 */
package cn.ralvitor.ecalendar.tools.find.component.flag;

public class EmptyComponent {
}
