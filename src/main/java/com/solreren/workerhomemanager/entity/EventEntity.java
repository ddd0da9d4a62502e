/*
 * Holds payload classes for events, each wrapping one WorkOrderEntity or OrcodeEntity passed to
 * its constructor. The wrappers come in pairs with the same shape (Main and Detail, Main and Pay),
 * so a receiver can tell them apart only by class. The outer class itself carries only the
 * inherited fields.
 */
package com.solreren.workerhomemanager.entity;

/**
 * EventBus到的实体类
 */
public class EventEntity extends BaseEntity {
	
	private static final long serialVersionUID = 370728541831400231L;
	
	/**订单等待页更新*/
	public static class OrderWaitMain{
		public WorkOrderEntity orderEntity;
		public OrderWaitMain(WorkOrderEntity orderEntity) {
			// The reference is stored as given, not copied, so the receiver sees any later changes
			// made to the same order object.
			this.orderEntity = orderEntity;
		}
	}
	
	/**订单等待页更新,在Detail界面*/
	public static class OrderWaitDetail{
		public WorkOrderEntity orderEntity;
		public OrderWaitDetail(WorkOrderEntity orderEntity) {
			this.orderEntity = orderEntity;
		}
	}
	
	/**订单二维码到Main*/
	public static class OrcodeMain{
		/**
		 * OrcodeMain and OrcodePay carry the same OrcodeEntity type; only the wrapper class
		 * differs.
		 */
		public OrcodeEntity orcodeEntity;
		public OrcodeMain(OrcodeEntity orcodeEntity) {
			this.orcodeEntity = orcodeEntity;
		}
	}
	
	/**订单二维码到支付页*/
	public static class OrcodePay{
		public OrcodeEntity orcodeEntity;
		public OrcodePay(OrcodeEntity orcodeEntity) {
			this.orcodeEntity = orcodeEntity;
		}
	}
	
	/**个人信息主页刷新*/
	public static class MyselfInfoMain{
		/**
		 * These refresh wrappers name their field workOrderEntity, while the OrderWait pair uses
		 * orderEntity.
		 */
		public WorkOrderEntity workOrderEntity;
		public MyselfInfoMain(WorkOrderEntity workOrderEntity) {
			this.workOrderEntity = workOrderEntity;
		}
	}
	
	/**个人信息详情页刷新*/
	public static class MyselfInfoDetail{
		public WorkOrderEntity workOrderEntity;
		public MyselfInfoDetail(WorkOrderEntity workOrderEntity) {
			this.workOrderEntity = workOrderEntity;
		}
	}
	
	/**订单信息主页刷新*/
	public static class OrderInfoMain{
		public WorkOrderEntity workOrderEntity;
		public OrderInfoMain(WorkOrderEntity workOrderEntity) {
			this.workOrderEntity = workOrderEntity;
		}
	}

	/**订单信息详情页刷新*/
	public static class OrderInfoDetail{
		public WorkOrderEntity workOrderEntity;
		public OrderInfoDetail(WorkOrderEntity workOrderEntity) {
			this.workOrderEntity = workOrderEntity;
		}
	}

	/**订单照片主页刷新*/
	public static class OrderPhotoMain{
		public WorkOrderEntity workOrderEntity;
		public OrderPhotoMain(WorkOrderEntity workOrderEntity) {
			this.workOrderEntity = workOrderEntity;
		}
	}
	
	/**订单照片页刷新*/
	public static class OrderPhotoDetail{
		public WorkOrderEntity workOrderEntity;
		public OrderPhotoDetail(WorkOrderEntity workOrderEntity) {
			this.workOrderEntity = workOrderEntity;
		}
	}
}
