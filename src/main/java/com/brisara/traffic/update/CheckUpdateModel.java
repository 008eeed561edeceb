/*
 * Public-field holder for one update-check result, read and written directly.
 */
package com.brisara.traffic.update;

public class CheckUpdateModel {
		public Integer version;
		public String content;
		public String url;
        public boolean forceUpdate;
}
