/*
 * Holds two ints behind getters and setters, matchStatus and scanHisId; CertInfo and
 * CertSubmit.Detail carry public fields with the same names.
 */
package com.brisara.traffic.util.bean;

public class CardScanResBean {

        /**
         * 匹配结果
         */
        private int matchStatus;
        /**
         * 查验历史id
         */
        private int scanHisId;

        public int getMatchStatus() {
            return matchStatus;
        }

        public void setMatchStatus(int matchStatus) {
            this.matchStatus = matchStatus;
        }

        public int getScanHisId() {
            return scanHisId;
        }

        public void setScanHisId(int scanHisId) {
            this.scanHisId = scanHisId;
        }


    }
