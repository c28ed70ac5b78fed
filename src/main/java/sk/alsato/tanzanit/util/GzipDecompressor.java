/*
 * Unpacks the gzip file at inputPath into outputPath. The streams are opened with
 * try-with-resources and copied in 1 KB chunks. Any IOException is printed and not rethrown, so a
 * caller cannot tell from the call whether it succeeded.
 */
package sk.alsato.tanzanit.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipDecompressor {

    private String inputPath;
    private String outputPath;

    public GzipDecompressor(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }


    public void decompress(){
        byte[] buffer = new byte[1024];

        try(FileInputStream fis = new FileInputStream(inputPath);

            GZIPInputStream gzis =
                    new GZIPInputStream(fis);

            FileOutputStream out =
                    new FileOutputStream(outputPath)){

            int len;
            while ((len = gzis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            gzis.close();
            out.close();

            System.out.println("Done");

        }catch(IOException ex){
            ex.printStackTrace();
        }
    }
}
