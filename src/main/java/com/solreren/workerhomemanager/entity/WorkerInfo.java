package com.solreren.workerhomemanager.entity;

/**
 * 执行人信息
 */
public class WorkerInfo extends BaseEntity {
    private static final long serialVersionUID = 3802145779161158276L;
    
	public String nickname; //  呢称  
	public String givenname;
    public String workerId; // 工人ID 
    /**
     * Status codes here are strings, for example "1", "2" and "3".
     */
    public String workerStatus ;   //  点工状态 点工状态（1:上工 2:休息3:下班）
    public String token;
    public String surname; // 姓 
    public String userHdpic; // 头像
    public String modifyReason; //更改理由 
    public String userType; // 工人类别0 自雇工人，1 工位工人  
    public String userSign;   //用户签名

    /**
     * evaluatePoint is an int, so it reads 0 when never set.
     */
    public int evaluatePoint;  // 总评价分     
    public WorkOrderEntity[] orders; //可以承接的订单种类
	public ServiceEntity[]  skills; // 人员技能info  
}
