/*
 * Downloads a bank file through the proxy and saves it on local disk. getFileByProxy builds the
 * bank's download URL from the ip and fileport bank parameters and sends it inside a JSON command
 * through sendAndRecvMsg. It then decodes the base64 data of the reply into a file. The file goes
 * under the contractPath parameter, or under /mservice/temp/note when that parameter is empty.
 * isInsideFolder is checked first, so the name cannot place the file outside that folder.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.proxy.AbstractProxyDownloadImpl;

/*
 * @Description 代理文件下载接口
 */
public class DownloadFileImpl extends AbstractProxyDownloadImpl {
    @Override
    public String getDownloadFile() {
        return "";
    }

    @Override
    public String getCharSetName() {
        return "UFT-8";
    }

    @Override
    public String getFileByProxy(String fileId, String fileName) {
        String ip = RequestContextUtils.getBankParameterValue("ip");
        String portStr = RequestContextUtils.getBankParameterValue("fileport");
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("http://").append(ip).append(":")
                    .append(portStr)
                    .append("/download?fileId=").append(URLEncoder.encode(fileId, RequestContextUtils.getCharset()))
                    .append("&fileName=").append(URLEncoder.encode(fileName, RequestContextUtils.getCharset()));
        } catch (Throwable t) {
            // URLEncoder.encode throws when the request charset is not supported, and that error
            // is rethrown as a service exception.
            throw EBExceiptionUtil.serviceException(t);
        }
        String requestURL = builder.toString();
        JSONObject body = new JSONObject();
        body.put("bankVersion", "CIB_DC");
        body.put("fileType", ".zip");//文件后缀类型
        body.put("httpHeaders", "{\"Connection\":\"close\"}");
        body.put("httpMethod", "POST");
        body.put("proxyType", "HTTP");
        body.put("remoteEncode", "UTF-8");
        body.put("remoteURL", requestURL);
        body.put("type", "downloadProxyFile");//指令
        String result = sendAndRecvMsg(body.toString());
        JSONObject jsonObject = JSONObject.parseObject(result);
        String code = jsonObject.getString("code");
        // Only code "001" is treated as a failure; any other code goes on to read the data field.
        if (Objects.equals(code, "001")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载失败 ,%1$s","DownloadFileImpl_5", "ebg-note-banks-cib-dc", new Object[0]), code));
        }
        String base64Str = jsonObject.getString("data");
        //生成文件路径
        String filePath = RequestContextUtils.getBankParameterValue("contractPath");
        if (StringUtils.isEmpty(filePath)) {
            filePath = "/mservice/temp/note";
        }
        // Rejects names that resolve outside the folder. For example, with folder
        // /mservice/temp/note, the fileName ../a.zip normalizes to /mservice/temp/a.zip and is
        // refused, while sub/a.zip passes.
        if (!isInsideFolder(filePath, filePath + File.separator + fileName)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件下载失败","DownloadFileImpl_6","ebg-note-banks-cib-dc", new Object[0]));
        }
        boolean isSave = FileCommonUtils.base64ToFile(base64Str, filePath + File.separator + fileName);
        if(isSave){
            return filePath + File.separator + fileName;
        }else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载失败","DownloadFileImpl_6","ebg-note-banks-cib-dc", new Object[0]), code));
        }
    }

    /**
     * Both paths are made absolute and normalized before they are compared. Path.startsWith
     * matches whole name elements, so /mservice/temp/note2 is not inside /mservice/temp/note, and
     * the folder itself is excluded.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        Path base = Paths.get(folder).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {

    }
}
