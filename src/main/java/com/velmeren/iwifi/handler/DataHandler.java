package com.velmeren.iwifi.handler;

public interface DataHandler {
		
		/**
		 * 处理加载数据，返回0代表正常
		 * @param dealData 数据源
		 * @param dealOffset 数据源偏移量
		 * @param dealLength 数据源可以处理的数据长度
		 */
		public abstract int dealData(byte[] dealData, int dealOffset,
				int dealLength);
		
		/**
		 * 清理缓存数据
		 */
		public abstract void clearData();
		
		/**
		 * 关闭加载数据相关数据对象
		 */
		public abstract void close();

		public abstract void rollback();
		
		/**
		 * The result of the load. It may be null, as for handlers that write to storage.
		 */
		public abstract Object getDealedData();

}
