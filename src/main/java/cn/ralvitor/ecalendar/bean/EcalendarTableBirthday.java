/*
 * Birthday record: the table bean with lineType fixed at 2, plus name, relation, birthday text,
 * phone, remark and a photo bitmap that starts null.
 */
package cn.ralvitor.ecalendar.bean;

import android.graphics.Bitmap;

/********生日**********/
public class EcalendarTableBirthday extends EcalendarTableDataBean {
    public String name = "";//姓名
    public String relation = "";//与我的关系
    public String birthdayText = "";//生日
    public Bitmap photo = null;//头像
    public String phone = "";
    public String otherRemark = "";//其他备注信息

    public EcalendarTableBirthday() {
        super();
        this.lineType = 2;
    }
}
