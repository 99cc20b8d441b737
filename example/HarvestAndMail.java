/*
 * Checks for exactly five arguments and exits with status 2 on a wrong count, or with 1 when the
 * harvest returns null. Otherwise it prints every harvested file with its byte count and reports
 * whether the single mail carrying all of them went out.
 */
import java.io.File;
import java.util.List;

import cz.norbebex.commontools.utils.FileUtils;
import cz.norbebex.commontools.utils.mail.SendMail;
import cz.norbebex.commontools.utils.oaipmh.Harvester;

/** Priklad: stahne ListRecords (oai_dc) z OAI-PMH serveru do adresare a posle soubory mailem jako prilohy.
 * Spusteni: java -cp "target/classes:target/dependency/*" example/HarvestAndMail.java SERVER_URL DESTINATION SMTP_HOST FROM TO
 */
public class HarvestAndMail {

    public static void main(final String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: HarvestAndMail SERVER_URL DESTINATION SMTP_HOST FROM TO");
            System.exit(2);
        }
        Harvester harvester = new Harvester(args[0], "/oai?verb=ListRecords&metadataPrefix=oai_dc", args[1], "UTF-8", "UTF-8");
        // true removes files already written if a later page fails, as HarvesterTest shows. With
        // prefix oai- the files are named like oai-000001.xml, since the prefix page gives
        // page000001.xml.
        List<File> files = harvester.harvestIt(true, "oai-");
        // Only null is caught. An empty list, as an OAI error response gives, goes on to the mail
        // step with 0 files.
        if (files == null) {
            System.err.println("Harvesting failed.");
            System.exit(1);
        }
        for (File file : files) {
            // Reads each whole file only to print its length in bytes.
            System.out.println(file + " " + FileUtils.readFiletoByteArray(file).length + " bytes");
        }
        // The single TO address is the only recipient, CC and BCC are null, and every harvested
        // file is attached.
        boolean sent = new SendMail(args[2], "text/plain; charset=utf-8").send(args[3], "OAI-PMH harvest",
                files.size() + " harvested file(s) attached.", false, new String[] {args[4]}, null, null, files.toArray(new File[0]));
        // sent is false when SendMail fails, for example when no recipient address is valid.
        System.out.println("Mail sent: " + sent);
    }
}
