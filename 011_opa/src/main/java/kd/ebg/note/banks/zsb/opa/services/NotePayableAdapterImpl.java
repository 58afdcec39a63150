/*
 * Routes payable-note requests for the new ECDS. Its match accepts every NotePayableInfo unless
 * its isNewECDS flag is exactly "0". Each operation (receive, accept, register, revocation,
 * cancel, default) uses the batch sequence ID as its package key. All implementation-class getters
 * return null. doBiz gives null, so this class only routes and keys the requests.
 */
package kd.ebg.note.banks.zsb.opa.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public  class NotePayableAdapterImpl extends AbstractNotePayablePretreatImpl {

        /**
         * The receive, accept, register, revocation and cancel implementation-class getters all
         * return null. No concrete class name is given for any of these operations.
         */
        @Override
        protected String getRemitReceiveImplClass() {
            return null;
        }

        @Override
        protected String getRemitAcceptImplClass() {
            return null;
        }

        @Override
        protected String getRemitRegisterImplClass() {
            return null;
        }

        @Override
        protected String getRemitRevocationImplClass() {
            return null;
        }

        @Override
        protected String getNoteCancleImplClass() {
            return null;
        }

        /**
         * Every package-key method here returns the batch sequence ID, whatever the operation.
         * Infos that share one batch ID get the same key, for example two notes both in batch
         * "B1".
         */
        @Override
        protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
            return notePayableInfo.getBatchSeqId();
        }

        @Override
        protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
            return notePayableInfo.getBatchSeqId();
        }

        @Override
        protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
            return notePayableInfo.getBatchSeqId();
        }

        @Override
        protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
            return notePayableInfo.getBatchSeqId();
        }

        @Override
        protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
            return notePayableInfo.getBatchSeqId();
        }

        @Override
        protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
            return notePayableInfo.getBatchSeqId();
        }

        @Override
        public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
            return null;
        }

        @Override
        public String getDeveloper() {
            return null;
        }

        @Override
        public String getBizCode() {
            return null;
        }

        @Override
        public String getBizDesc() {
            return ResManager.loadKDString("应付票据路由","NotePayableAdapterImpl_0","ebg-note-banks-spdb-dc",new Object[0]);
        }

        @Override
        public boolean match(NotePayableInfo notePayableInfo) {
            // A null flag, "1" or any other value except exactly "0" gives true, so only an
            // explicit "0" marks the old ECDS and is refused.
            if ("0".equals(notePayableInfo.getIsNewECDS())){      //区分新旧版本
                return false;
            }
            return true;
        }
}
