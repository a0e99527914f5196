/*
 * Holds one calendar's settings as a serializable bean in which five yes/no flags are stored
 * twice, as an Integer 0 or 1 and as a Boolean mirror. Each setter on either side also writes its
 * partner, so hide and hiden, edit and canEdit, dept and isDept, isSchoolCalendar and
 * schoolCalendar, and isUrl and httpUrl agree with whichever was set last. Gson, which OperateDate
 * uses to parse this type, fills fields directly by reflection rather than through the setters, so
 * after parsing each pair holds only what the JSON supplied.
 */
package com.belterix.mobilecalendar.biz;

import java.io.Serializable;

public class CalendarNameDTO implements Serializable{
	
	private String id;               			//名称编号      
    private String calendarName;     		//名称	
    private String calendarType;			//类别
    private String userId;
    private String departmentId;			//所属部门id
    private String color;              		//颜色码
    private String descript;             	//描述
    private Integer hide;                	//是否隐藏
    private Integer isUrl;              	//是否导入       0表示非导入 1表示导入
    private String url;						//如果是导入的日历可查看该url的内容           
    private Integer edit;               	//是否可编辑
    private Integer dept;             		//是否为部门
    private Integer isSchoolCalendar;   	//是否为学校日历
    /**
     * Boolean mirrors of the Integer flags above; each is written both by its own setter and by
     * the setter of its Integer partner.
     */
    private Boolean canEdit;
    private Boolean hiden;
    private Boolean isDept;
    private Boolean schoolCalendar;
    private Boolean httpUrl;
    
    private String name;
    private String departmentName;			//所属部门名字

    public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Leaves every field null, including all the flags and their Boolean mirrors.
	 */
	public CalendarNameDTO(){
    	
    }
    
    public String getCalendarType() {
		return calendarType;
	}

	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	public CalendarNameDTO(String calendarName){
    	this.calendarName=calendarName;
    }
    
    public CalendarNameDTO(String calendarName,String descript){
    	this.calendarName=calendarName;
    	this.descript=descript;
    }


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
	public String getColor() {
		return color;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getDescript() {
		return descript;
	}

	/**
	 * Any value other than 1, such as 0 or 2, sets hiden to false, and hide must not be null
	 * because it is unboxed for the comparison; the edit, dept and isSchoolCalendar setters below
	 * follow the same rule.
	 */
	public void setHide(Integer hide) {
		this.hide = hide;
		this.hiden=this.hide==1?true:false;
	}

	public Integer getHide() {
		return hide;
	}

	/**
	 * This also updates httpUrl, so the pair stays in step; a null isUrl sets httpUrl to null.
	 */
	public void setIsUrl(Integer isUrl) {
		this.isUrl = isUrl;
		this.httpUrl=isUrl==null?null:isUrl==1;
	}

	public Integer getIsUrl() {
		return isUrl;
	}
	
	/**
	 * Reads the Integer field rather than httpUrl: the result is true only when isUrl is 1, and
	 * isUrl must already be set, since a null field is unboxed here.
	 */
	public Boolean isUrl() {
		return isUrl==1?true:false;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setEdit(Integer edit) {
		this.edit = edit;
		this.canEdit=this.edit==1?true:false;
	}

	public Integer getEdit() {
		return edit;
	}

	public void setDept(Integer dept) {
		this.dept = dept;
		this.isDept=dept==1?true:false;
	}

	public Integer getDept() {
		return dept;
	}

	public void setIsSchoolCalendar(Integer isSchoolCalendar) {
		this.isSchoolCalendar = isSchoolCalendar;
		this.schoolCalendar=isSchoolCalendar==1?true:false;
	}

	public Integer getIsSchoolCalendar() {
		return isSchoolCalendar;
	}

	/**
	 * True stores 1 and false stores 0 in the Integer partner, and the other Boolean setters below
	 * do the same; the argument must not be null, because it is unboxed to pick the number.
	 */
	public void setCanEdit(Boolean canEdit) {
		this.canEdit = canEdit;
		this.edit=canEdit?1:0;
	}

	public Boolean isCanEdit() {
		return canEdit;
	}

	public void setHiden(Boolean hiden) {
		this.hiden = hiden;
		this.hide=hiden?1:0;
	}

	public Boolean isHiden() {
		return hiden;
	}

	public void setIsDept(Boolean isDept) {
		this.isDept = isDept;
		this.dept=isDept?1:0;
	}

	public Boolean isDept() {
		return isDept;
	}

	public void setSchoolCalendar(Boolean schoolCalendar) {
		this.schoolCalendar = schoolCalendar;
		this.isSchoolCalendar=schoolCalendar?1:0;
	}

	public Boolean isSchoolCalendar() {
		return schoolCalendar;
	}

	public void setHttpUrl(Boolean httpUrl) {
		this.httpUrl = httpUrl;
		this.isUrl=httpUrl?1:0;
	}

	public Boolean getHttpUrl() {
		return httpUrl;
	}

	/**
	 * The text form is only the calendar name, so it is null when no name has been set.
	 */
	@Override
	public String toString() {
		return calendarName;
	}
}
